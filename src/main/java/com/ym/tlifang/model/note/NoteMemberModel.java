package com.ym.tlifang.model.note;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of my notes: the note with its notebook's name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NoteMemberModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private Long notebookId;

    private String notebookName;

    private Date createDate;

    private Date updateDate;
}
