package com.ym.tlifang.service.system;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.system.DictionaryDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.system.Dictionary;

import java.util.List;
import java.util.Random;

import org.springframework.stereotype.Component;

/**
 * 字典表相关操作
 *
 */
@Component
@Service(interfaceClass = DictionaryService.class, timeout = 30000, retries = -1)
public class DictionaryServiceImpl extends AbstractBaseService<Dictionary, DictionaryDao> implements DictionaryService {

    @Override
    public Dictionary findByTypeAndDelFlagFalse(String type) {
        List<Dictionary> dictionaryList = dao.findByTypeAndDelFlagFalse(type);
        // Picks one entry at random from the non-deleted entries of the type. An empty list gives
        // null, since nextInt's bound must be positive.
        Random random=new Random();
        int size = dictionaryList.size();
        if (size == 0) {
            return null;
        }
        int index = random.nextInt(size);
        return dictionaryList.get(index);
    }

    /**
     * Runs the same query as the random pick above but returns every non-deleted entry of the
     * type.
     */
    public List<Dictionary> findByApplicationTypeAndDelFlagFalse(String type) {
        return dao.findByTypeAndDelFlagFalse(type);
    }
}
