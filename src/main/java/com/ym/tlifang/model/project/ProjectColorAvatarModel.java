/*
 * Serializable data holder for a project's color and logo strings, with Lombok accessors.
 */
package com.ym.tlifang.model.project;

import java.io.Serializable;

import lombok.Data;

/**
 * 项目颜色和图标
 */
@Data
public class ProjectColorAvatarModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String color;

    private String logo;
}
