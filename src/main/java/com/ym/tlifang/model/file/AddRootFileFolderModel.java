package com.ym.tlifang.model.file;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A new shared root folder: its admin, owner (type 1 team, 2 project, keyId) and members.
 */
@Data
public class AddRootFileFolderModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long adminId;

    private String type;

    private Long keyId;

    private Long companyId;

    private String fileFolderName;

    private List<PowerUserInfo> powerUserInfoList;
}
