/*
 * JPA entity for tlf_meeting_discuss that links a post to its meeting and its author by id.
 */
package com.ym.tlifang.meeting;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A post of a user in a meeting's discussion.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_meeting_discuss")
public class MeetingDiscussEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long meetingId;

    private Long userId;

    /**
     * A text column, so a post is not cut to JPA's default string column length.
     */
    @Column(columnDefinition = "text")
    private String content;
}
