package com.ym.tlifang.statement;

import com.ym.tlifang.BaseEntity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A day's task figures (recordTime "yyyy-MM-dd") of a department, or of a member in it. The
 * names are filled in on reading, no columns.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_task_statistics")
public class TaskStatistics extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long departmentId;

    private Long userId;

    private String recordTime;

    private Long taskNum;

    private Long ongoingNum;

    private Long completedNum;

    private Long overdueNum;

    private BigDecimal delayRate;

    @Transient
    private String departmentName;

    @Transient
    private String userName;

    @Transient
    private String userImage;

    @Transient
    private String userSex;
}
