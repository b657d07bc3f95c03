package com.ym.tlifang.model.attendance;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The day dashboard: headcount, sign-ins, sign-outs, late, early, not signed in, outside.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DayCountModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer userCount;

    private Integer signIn;

    private Integer signOut;

    private Integer later;

    private Integer early;

    private Integer notSignIn;

    private Integer outside;
}
