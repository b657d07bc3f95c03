package com.ym.tlifang.model.company;

import java.io.Serializable;

import lombok.Data;

/**
 * A company transfer: the company and the user who becomes its owner.
 */
@Data
public class CompanyModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long userId;
}
