/*
 * Persists one activity-feed entry; JPA writes the scalar fields, and the creator User is loaded
 * eagerly from the same user_id column that userId writes.
 */
package com.ym.tlifang.system;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.user.User;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An entry of the activity feed: who did what (action, content) under which parent (company,
 * project, task) and originator. user is the creator, read through user_id.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_dynamic")
public class DynamicEntity extends BaseEntity {

    /**
     * This is the only field that writes user_id; the user association below only reads that
     * column.
     */
    private Long userId;

    private String parentType;

    private Long parentTypeId;

    private String originatorType;

    private Long originatorId;

    /**
     * A text column type keeps long content from being held to JPA's default 255-character String
     * column; contentEnglish and remark use it too.
     */
    @Column(columnDefinition = "text")
    private String content;

    private String action;

    @Column(columnDefinition = "text")
    private String contentEnglish;

    @Column(columnDefinition = "text")
    private String remark;

    /**
     * insertable and updatable are false, so setting user changes nothing in the row; change
     * userId instead. EAGER means every load of an entry also loads its User.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "user_id", insertable = false, updatable = false)
    private User user;

    /**
     * Sets every persisted field except remark, which stays null until setRemark is called; user
     * stays null until the entity is loaded.
     */
    public DynamicEntity(Long userId, String parentType, Long parentTypeId, String originatorType, Long originatorId,
                         String content, String action, String contentEnglish) {
        this.userId = userId;
        this.parentType = parentType;
        this.parentTypeId = parentTypeId;
        this.originatorType = originatorType;
        this.originatorId = originatorId;
        this.content = content;
        this.action = action;
        this.contentEnglish = contentEnglish;
    }
}
