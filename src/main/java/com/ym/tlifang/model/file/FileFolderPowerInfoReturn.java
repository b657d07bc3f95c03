/*
 * Reply body for a root folder: its id and name, its admin's id, name and avatar, and its members
 * as PowerUserInfo entries.
 */
package com.ym.tlifang.model.file;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A root folder's admin and members.
 */
@Data
public class FileFolderPowerInfoReturn implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fileFolderId;

    private String fileFolderName;

    private Long adminId;

    private String adminAvatar;

    private String adminName;

    private List<PowerUserInfo> powerUserInfoList;
}
