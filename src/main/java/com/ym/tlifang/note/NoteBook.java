package com.ym.tlifang.note;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's notebook; numbers is its count of live notes. mongodbId is a legacy id.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_note_book")
public class NoteBook extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long ownerId;

    private String name;

    private Integer numbers;

    private String mongodbId;

    public NoteBook(Long ownerId, String name) {
        this.ownerId = ownerId;
        this.name = name;
    }
}
