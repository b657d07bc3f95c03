package com.ym.tlifang.model.file;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Users to add to and remove from a root folder.
 */
@Data
public class SaveAddAndDelUserPower implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fileFolderId;

    private List<Long> addUserIds;

    private List<Long> delUserIds;
}
