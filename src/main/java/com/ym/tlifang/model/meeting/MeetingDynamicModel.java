package com.ym.tlifang.model.meeting;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * An entry of a meeting's activity: type "1" a file, "2" a discussion post.
 */
@Data
public class MeetingDynamicModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String type;

    private Long meetingId;

    private Long userId;

    private String name;

    private String url;

    private String mimeType;

    private String content;

    private Date createDate;
}
