package com.ym.tlifang.model.file;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user and the power type they hold on a folder.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PowerUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String avatar;

    private String powerType;
}
