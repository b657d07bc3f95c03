/*
 * Request body with the user ids to add to and remove from a project, plus a company id and a
 * status string.
 */
package com.ym.tlifang.model.project;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 项目成员增删及项目状态
 */
@Data
public class ProjectMemberAddDelModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> addUserIds;

    private List<Long> delUserIds;

    private Long companyId;

    private String status;
}
