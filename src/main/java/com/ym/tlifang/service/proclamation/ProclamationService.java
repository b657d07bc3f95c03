/*
 * Declares the proclamation contract: saving, and looking up by id alone, with a promulgator, or
 * with the deletion filter. It also updates a draft from a second Proclamation, deletes with a
 * ResultModel answer, and adds notices for a list of user ids.
 */
package com.ym.tlifang.service.proclamation;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.proclamation.Proclamation;
import java.util.List;

/**
 * The public methods of ProclamationServiceImpl, as its Dubbo callers see them.
 */
public interface ProclamationService {

    Proclamation save(Proclamation proclamation);

    Proclamation findByIdAndPromulgatorIdAndDelFlagFalse(Long id, Long promulgatorId);

    Proclamation findByIdAndDelFlagFalse(Long id);

    Proclamation findById(Long id);

    /**
     * Takes the stored proclamation first and the incoming values second; both are Proclamation,
     * so a swap compiles.
     */
    Proclamation updateDrafts(Proclamation proclamation, Proclamation proclamationInfo);

    ResultModel<Proclamation> delPro(Proclamation proclamation, String languageType);

    void addProclamationNotice(Proclamation proclamation, List<Long> users);
}
