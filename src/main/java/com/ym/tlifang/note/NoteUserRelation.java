/*
 * Maps a plain pair of note id and user id with no associations, so nothing about either one is
 * loaded with it.
 */
package com.ym.tlifang.note;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A note shared with a user.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_note_user_relation")
public class NoteUserRelation extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long noteId;

    private Long userId;
}
