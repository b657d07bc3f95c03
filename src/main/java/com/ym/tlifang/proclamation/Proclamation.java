/*
 * Maps a proclamation row of company, name, status, type, source id, promulgator id, text body and
 * snippet, and loads the promulgating user with it.
 */
package com.ym.tlifang.proclamation;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.user.User;

import javax.persistence.ConstraintMode;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.Getter;
import lombok.Setter;

/**
 * A company proclamation (Constants.ProclamationType) in a Constants.ProclamationStatus. user is a
 * read-only view of promulgator_id. addUserIds and delUserIds are the recipients an edit adds and
 * removes, no columns.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_proclamation")
public class Proclamation extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private String name;

    private String status;

    private String type;

    private Long sourceId;

    private Long promulgatorId;

    /**
     * A text column, so the body is not held to the default varchar length.
     */
    @Column(columnDefinition = "text")
    private String content;

    private String snippet;

    /**
     * If promulgator_id has no user row, IGNORE leaves user null instead of failing; change the
     * promulgator through promulgatorId, since this join is read-only.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "promulgator_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private User user;

    /**
     * Not persisted: these arrays live only on the in-memory object and are gone once the
     * proclamation is loaded again.
     */
    @Transient
    private Long[] addUserIds;

    @Transient
    private Long[] delUserIds;
}
