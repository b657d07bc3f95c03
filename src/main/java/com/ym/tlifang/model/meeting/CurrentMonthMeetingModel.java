package com.ym.tlifang.model.meeting;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A meeting of the month calendar, with its initiator's name and avatar.
 */
@Data
public class CurrentMonthMeetingModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long companyId;

    private Long initiatorId;

    private Date beginTime;

    private Date endTime;

    private Date createDate;

    private String name;

    private String avatar;

    private String title;
}
