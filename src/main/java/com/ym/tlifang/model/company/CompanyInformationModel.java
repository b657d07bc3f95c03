package com.ym.tlifang.model.company;

import java.io.Serializable;

import lombok.Data;

/**
 * The company overview card: profile, owner, plan limits, file bytes, member and project counts.
 */
@Data
public class CompanyInformationModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String companyName;

    private String companyDescription;

    private String companyLogo;

    private String industry;

    /** "province/city/district" */
    private String locality;

    private String owner;

    private String userLogo;

    /** The plan's file limit. */
    private Long fileMaxNumber;

    /** The plan's member limit. */
    private Integer maxMembers;

    /** Bytes of the company's files and enclosures. */
    private Long fileNumber;

    private Long members;

    private Long projectNumber;
}
