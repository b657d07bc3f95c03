/*
 * Dubbo service over third-party user records, with a 30000 ms call timeout. It saves records and
 * looks them up by union id and type, passing each call straight to the DAO, and turns a count of
 * live records for a user into a yes/no answer.
 */
package com.ym.tlifang.service.wechat;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.wechat.ThirdUserDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.wechat.ThirdUser;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ThirdUserService.class, timeout = 30000, retries = -1)
public class ThirdUserServiceImpl extends AbstractBaseService<ThirdUser, ThirdUserDao> implements ThirdUserService {

	@Override
	public ThirdUser save(ThirdUser thirdUser) {
		return dao.save(thirdUser);
	}

	@Override
	public ThirdUser findByUnionIdAndTypeAndDelFlagFalse(String unionId, Long type) {
		return dao.findByUnionIdAndTypeAndDelFlagFalse(unionId, type);
	}

	@Override
	public Boolean countByUserIdAndDelFlagFalse(Long userId) {
		int count = dao.countByUserIdAndDelFlagFalse(userId);
		if (count > 0) {
			return true;
		}
		return false;
	}
	
}
