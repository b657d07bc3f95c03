package com.ym.tlifang.meeting;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A participant (memberId, a user id) of a meeting.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_meeting_member")
public class MeetingMemberEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long meetingId;

    private Long memberId;

    private Long companyId;
}
