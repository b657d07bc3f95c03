package com.ym.tlifang.service.agenda;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.agenda.Agenda;
import com.ym.tlifang.dao.agenda.AgendaDao;
import com.ym.tlifang.service.AbstractBaseService;

import org.springframework.stereotype.Component;

/**
 * Calendar entries; notices of an agenda read theirs here.
 */
@Component
@Service(interfaceClass = AgendaService.class, timeout = 30000, retries = -1)
public class AgendaServiceImpl extends AbstractBaseService<Agenda, AgendaDao> implements AgendaService {

    /**
     * The live agenda of the id, or null when it is absent or deleted.
     */
    @Override
    public Agenda findById(Long id) {
        return dao.findByIdAndDelFlagFalse(id);
    }
}
