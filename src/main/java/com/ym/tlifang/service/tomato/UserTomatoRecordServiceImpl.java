/*
 * Stores and queries a user's tomato records through the dao, exposed over Dubbo. Most reads
 * ignore rows whose delFlag is set, and several also keep only records whose status is false.
 */
package com.ym.tlifang.service.tomato;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.tomato.UserTomatoRecordDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.tomato.UserTomatoRecord;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = UserTomatoRecordService.class, timeout = 30000, retries = -1)
public class UserTomatoRecordServiceImpl extends AbstractBaseService<UserTomatoRecord, UserTomatoRecordDao> implements UserTomatoRecordService {

    @Override
    public UserTomatoRecord save(UserTomatoRecord userTomatoRecord) {
        return super.save(userTomatoRecord);
    }

    @Override
    public UserTomatoRecord findByRecordId(Long recordId) {
       return  dao.findByIdAndDelFlagFalse(recordId);
    }

    @Override
    public Integer findByUserId(Long userId) {
        // Despite its name, this returns a count: the number of the user's live records with
        // status false, not a record.
        return dao.countByUserIdAndStatusFalseAndDelFlagFalse(userId);
    }

    @Override
    public UserTomatoRecord findTomatoByUserId(Long userId) {
        // This takes the first of the user's live status-false records, in whatever order the dao
        // query yields them. It returns null when the list is null or empty.
        List<UserTomatoRecord> list = dao.findByUserIdAndStatusFalseAndDelFlagFalse(userId);
        if (list!=null && list.size()!=0){
            return list.get(0);
        }else {
            return null;
        }
    }

    @Override
    public List<UserTomatoRecord> findUnallotList(Long userId) {
        return dao.findUnallotList(userId);
    }

    @Override
    public List<UserTomatoRecord> findRecordListByUserIdAndDate(Long userId, String start, String end) {

        // start and end are passed through as unparsed strings, so their format and whether the
        // bounds are inclusive are decided by the dao query.
        return dao.findRecordListByUserIdAndDate(userId,start,end);
    }
}
