package com.ym.tlifang.model.attendance;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The Wi-Fi networks to add to a company.
 */
@Data
@NoArgsConstructor
public class WifiModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private List<WifiDetailModel> wifiDetailModelList;
}
