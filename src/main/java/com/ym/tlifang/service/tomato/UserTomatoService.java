package com.ym.tlifang.service.tomato;

import com.ym.tlifang.tomato.UserTomato;

/**
 * The public methods of UserTomatoServiceImpl, as its Dubbo callers see them.
 */
public interface UserTomatoService {

    UserTomato save(UserTomato userTomato);

    UserTomato findByUserId(Long userId);
}
