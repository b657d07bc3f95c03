/*
 * Maps one recipient's reminder row for a proclamation, and loads the proclamation with it.
 */
package com.ym.tlifang.proclamation;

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
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A proclamation sent to a user; status "0" unread. proclamation is a read-only view of
 * proclamation_id.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_proclamation_remind")
public class ProclamationRemind extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String status;

    private Long proclamationId;

    /**
     * A proclamation_id with no row leaves proclamation null rather than failing; the link is
     * written only through proclamationId.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "proclamation_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Proclamation proclamation;

    /**
     * Sets only the stored ids and status; on this new object proclamation stays null until the
     * row is loaded back.
     */
    public ProclamationRemind(Long userId, String status, Long proclamationId) {
        this.userId = userId;
        this.status = status;
        this.proclamationId = proclamationId;
    }
}
