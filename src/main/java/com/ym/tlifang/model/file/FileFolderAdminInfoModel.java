/*
 * Serializable holder of a root folder admin's user id, name and avatar, with an empty constructor
 * and an all-fields constructor.
 */
package com.ym.tlifang.model.file;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The admin of a root folder.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileFolderAdminInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String avatar;
}
