package com.ym.tlifang.service.system;

import com.ym.tlifang.system.Dictionary;
import java.util.List;

/**
 * The public methods of DictionaryServiceImpl, as its Dubbo callers see them.
 */
public interface DictionaryService {

    Dictionary findByTypeAndDelFlagFalse(String type);

    List<Dictionary> findByApplicationTypeAndDelFlagFalse(String type);
}
