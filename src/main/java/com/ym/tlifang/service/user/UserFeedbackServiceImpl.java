/*
 * Registers a feedback service over Dubbo whose behaviour comes wholly from the inherited base
 * service, with no methods of its own.
 */
package com.ym.tlifang.service.user;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.user.UserFeedbackDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.user.UserFeedbackEntity;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = UserFeedbackService.class, timeout = 30000, retries = -1)
public class UserFeedbackServiceImpl extends AbstractBaseService<UserFeedbackEntity, UserFeedbackDao>implements UserFeedbackService{

}
