package com.ym.tlifang.version;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A release of the app for one platform type; state true once it is out.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_version_no")
public class VersionNo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Integer type;

    private Boolean state;

    private String versionNo;

    private String updateMsg;

    private String zhUpdateMsg;
}
