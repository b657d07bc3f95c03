/*
 * Maps one row of tlf_subtask, a titled item under the task whose id is taskId.
 */
package com.ym.tlifang.task.subtask;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 子任务表(Subtask)
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_subtask")
public class Subtask extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * A plain id value with no JPA relation, so nothing here checks that the task exists.
     */
    private Long taskId;

    private String title;

    /** 1已完成 0未完成 */
    private Integer status;
}
