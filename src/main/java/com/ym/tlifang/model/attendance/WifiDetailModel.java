package com.ym.tlifang.model.attendance;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Wi-Fi network to add: its name and MAC.
 */
@Data
@NoArgsConstructor
public class WifiDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String mac;
}
