package com.ym.tlifang.statement;

import com.ym.tlifang.BaseEntity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A day's project figures (recordTime "yyyy-MM-dd") of a company: per department, per member of a
 * department, per project, or for the whole company (all three ids null). The names are filled
 * in on reading, no columns.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_project_statistics")
public class ProjectStatistics extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long departmentId;

    private Long userId;

    private Long projectId;

    private String recordTime;

    private Long projectNum;

    private Long completedNum;

    private Long ongoingNum;

    private Long stopNum;

    private Long taskNum;

    private Long overdueNum;

    private Long memberNum;

    private BigDecimal delayRate;

    @Transient
    private String departmentName;

    @Transient
    private String projectName;

    @Transient
    private String userName;

    @Transient
    private String userImage;

    @Transient
    private String userSex;
}
