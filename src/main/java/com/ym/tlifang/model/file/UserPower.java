package com.ym.tlifang.model.file;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user and the power type to give them.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserPower implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String powerType;
}
