package com.ym.tlifang.model.meeting;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A row of my meetings: the meeting, its room, its initiator, its counts of posts and files, and a
 * status label.
 */
@Data
public class MyMeetingModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long compayId;

    private String title;

    private Long initiatorId;

    private Date beginTime;

    private Date endTime;

    private String content;

    private String roomName;

    private String userName;

    private String userAvatar;

    private String discussCount;

    private String enclosureCount;

    private Date createTime;

    private String status;
}
