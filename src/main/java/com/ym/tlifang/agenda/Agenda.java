package com.ym.tlifang.agenda;

import com.ym.tlifang.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A calendar entry of a user; companyId is null for a personal one.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_agenda")
public class Agenda extends BaseEntity {

    private Long companyId;

    private Long userId;

    private Date startTime;

    private Date endTime;
}
