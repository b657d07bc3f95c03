package com.ym.tlifang.meeting;

import com.ym.tlifang.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A meeting of a company, booked in a room from beginTime to endTime. loopSign holds a
 * Constants.LoopTaskType type. memberIds and enclosureIds come in with a new meeting and are no
 * columns.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_meeting")
public class MeetingEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long initiatorId;

    private String title;

    @Column(columnDefinition = "text")
    private String content;

    private Date beginTime;

    private Date endTime;

    private Long meetingRoomId;

    private String address;

    private String loopSign;

    @Transient
    private Long[] memberIds;

    @Transient
    private Long[] enclosureIds;
}
