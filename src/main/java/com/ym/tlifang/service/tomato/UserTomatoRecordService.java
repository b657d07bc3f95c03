/*
 * Declares the remote operations on a user's tomato-clock records: saving, lookup by record id,
 * per-user queries, unallotted records, and records between two dates.
 */
package com.ym.tlifang.service.tomato;

import com.ym.tlifang.tomato.UserTomatoRecord;
import java.util.List;

/**
 * The public methods of UserTomatoRecordServiceImpl, as its Dubbo callers see them.
 */
public interface UserTomatoRecordService {

    UserTomatoRecord save(UserTomatoRecord userTomatoRecord);

    UserTomatoRecord findByRecordId(Long recordId);

    /**
     * Returns an Integer, not a record, unlike findTomatoByUserId with the same parameter.
     */
    Integer findByUserId(Long userId);

    UserTomatoRecord findTomatoByUserId(Long userId);

    List<UserTomatoRecord> findUnallotList(Long userId);

    /**
     * start and end are Strings, not Dates.
     */
    List<UserTomatoRecord> findRecordListByUserIdAndDate(Long userId, String start, String end);
}
