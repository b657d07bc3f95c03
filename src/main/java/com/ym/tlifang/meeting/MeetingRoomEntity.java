package com.ym.tlifang.meeting;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A meeting room of a company: its name, equipment, the people it seats and a description.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_meeting_room")
public class MeetingRoomEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private String name;

    private String equipment;

    private Integer people;

    private String detailExplain;
}
