package com.ym.tlifang.model.approval;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The filter of the approved-apply statistics: page, applicant and creation range (yyyy-MM-dd).
 */
@Data
@NoArgsConstructor
public class StatisticsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNo;

    private Integer pageSize;

    private Long userId;

    private String beginTime;

    private String endTime;
}
