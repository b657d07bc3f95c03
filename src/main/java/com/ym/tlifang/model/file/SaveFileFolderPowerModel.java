package com.ym.tlifang.model.file;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * New power types for users of a root folder.
 */
@Data
public class SaveFileFolderPowerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fileFolderId;

    private List<UserPower> userPowerList;
}
