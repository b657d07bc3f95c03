/*
 * Mapped superclass that gives each entity a database-generated id, audit columns and a
 * soft-delete flag, and fills the missing creation values before the first insert.
 */
package com.ym.tlifang;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import lombok.Getter;
import lombok.Setter;

/**
 * The columns every table shares: id, create_by, create_date, update_by, update_date, del_flag.
 */
@Getter
@Setter
@MappedSuperclass
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With IDENTITY the id stays null until the row is inserted, so a new entity has no id before
     * it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long createBy;

    private Date createDate;

    private Long updateBy;

    private Date updateDate;

    private Boolean delFlag = false;

    @PrePersist
    protected void prePersist() {
        if (createDate == null) {
            createDate = new Date();
        }
        // The update date takes the same instant as the creation date, so a new row starts with
        // the two equal.
        if (updateDate == null) {
            updateDate = createDate;
        }
        // This runs only when a caller has set the flag to null, because the field starts out
        // false.
        if (delFlag == null) {
            delFlag = false;
        }
    }
}
