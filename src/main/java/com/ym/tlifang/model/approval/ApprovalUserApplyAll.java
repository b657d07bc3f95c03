package com.ym.tlifang.model.approval;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of the unified apply list: the apply, its template's names, the applicant, and marking
 * (1 own, 2 to approve, 3 copied to me).
 */
@Data
@NoArgsConstructor
public class ApprovalUserApplyAll implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long userId;

    private Long templateId;

    private Long currentProcessId;

    private String state;

    private String content;

    private Date createDate;

    private Date updateDate;

    private Boolean delFlag;

    private String templateName;

    private String templateEnglishName;

    private String userName;

    private String avatar;

    private Long marking;
}
