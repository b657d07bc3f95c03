package com.ym.tlifang.model.file;

import java.io.Serializable;

import lombok.Data;

/**
 * A folder's new name, and the root folder the power is checked on.
 */
@Data
public class UpdateFileFolderNameModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fileFolderId;

    private String fileFolderName;

    private Long rootParentId;
}
