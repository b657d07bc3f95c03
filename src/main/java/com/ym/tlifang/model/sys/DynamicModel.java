package com.ym.tlifang.model.sys;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of a task's history: who (name, avatar, mobile, email), what (content, remark), when.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DynamicModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String content;

    private String remark;

    private String avatar;

    private String mobile;

    private String email;

    private Date createDate;
}
