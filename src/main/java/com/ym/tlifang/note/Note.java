/*
 * Maps a note row with a name, a text body and its notebook id, and loads the notebook eagerly
 * with it.
 */
package com.ym.tlifang.note;

import com.ym.tlifang.BaseEntity;

import javax.persistence.ConstraintMode;
import javax.persistence.Column;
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
 * A note in a notebook. noteBook is a read-only view of notebook_id (the JPQL walks it to the
 * owner).
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_note")
public class Note extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * A text column, so the body is not held to the default varchar length.
     */
    @Column(columnDefinition = "text")
    private String content;

    private Long notebookId;

    /**
     * A notebook_id with no matching row leaves noteBook null instead of failing the load; to move
     * a note, set notebookId.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "notebook_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private NoteBook noteBook;
}
