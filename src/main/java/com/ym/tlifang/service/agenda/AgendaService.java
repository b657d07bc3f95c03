package com.ym.tlifang.service.agenda;

import com.ym.tlifang.agenda.Agenda;

/**
 * The public methods of AgendaServiceImpl, as its Dubbo callers see them.
 */
public interface AgendaService {

    Agenda findById(Long id);
}
