package com.ym.tlifang.model.project;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;

import lombok.Data;

/**
 * 任务的标签: the row class of TaskPanelServiceImpl's native tag query (id = tlr.id).
 */
@Data
@Entity
@Immutable
public class TaskTagModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    private Long tagsId;

    private Long taskId;

    private String color;

    private String name;
}
