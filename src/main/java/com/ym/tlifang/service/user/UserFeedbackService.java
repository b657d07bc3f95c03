package com.ym.tlifang.service.user;

import com.ym.tlifang.user.UserFeedbackEntity;

/**
 * The public methods of UserFeedbackServiceImpl, as its Dubbo callers see them.
 */
public interface UserFeedbackService {

    UserFeedbackEntity save(UserFeedbackEntity entity);
}
