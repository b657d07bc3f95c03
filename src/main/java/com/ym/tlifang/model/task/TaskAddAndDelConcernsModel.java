/*
 * Request body that holds only the user ids to add to or remove from a task's followers.
 */
package com.ym.tlifang.model.task;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 任务关注者
 */
@Data
public class TaskAddAndDelConcernsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> userIds;
}
