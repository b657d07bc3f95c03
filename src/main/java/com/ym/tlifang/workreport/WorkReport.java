package com.ym.tlifang.workreport;

import com.ym.tlifang.BaseEntity;

import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.Getter;
import lombok.Setter;

/**
 * A work report's mail row from sendId to receiveId: receiveType false for a copy, tab true for
 * the sender's own row, sendOut false for a draft, looked once read. workReportDetail is a
 * read-only view of detail_id.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_work_report")
public class WorkReport extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long detailId;

    private Long sendId;

    private Long receiveId;

    private Boolean receiveType;

    private Boolean tab;

    private Boolean sendOut;

    private Boolean looked;

    private String status;

    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "detail_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private WorkReportDetail workReportDetail;
}
