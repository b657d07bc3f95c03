package com.ym.tlifang.model.file;

import java.io.Serializable;

import lombok.Data;

/**
 * Files and folders to move into destDir, under the root folder rootParentId.
 */
@Data
public class NewMoveFileAndFolderModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long rootParentId;

    private Long destDir;

    private Long[] files;

    private Long[] dirs;
}
