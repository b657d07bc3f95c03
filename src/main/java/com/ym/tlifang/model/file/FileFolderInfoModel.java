package com.ym.tlifang.model.file;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A folder row of a listing, with the root folder's admin and the caller's power on it.
 */
@Data
public class FileFolderInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String type;

    private Long keyId;

    private Long parentId;

    private Date createDate;

    private Long adminId;

    private String adminAvatar;

    private String adminName;

    private String powerType;
}
