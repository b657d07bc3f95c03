package com.ym.tlifang.model.file;

import java.io.Serializable;

import lombok.Data;

/**
 * A file's new name, and the root folder the power is checked on.
 */
@Data
public class UpdateFileNameModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long rootParentId;

    private Long fileId;

    private String fileName;
}
