package com.ym.tlifang;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.ImplicitBasicColumnNameSource;
import org.springframework.boot.orm.jpa.hibernate.SpringImplicitNamingStrategy;

/**
 * Gives a field's column its snake_case name already as its logical name, so that a plain id
 * field (companyId) and an association over the same column (@JoinColumn(name = "company_id"))
 * name one column, not two.
 */
public class SnakeCaseImplicitNamingStrategy extends SpringImplicitNamingStrategy {

    private static final long serialVersionUID = 1L;

    @Override
    public Identifier determineBasicColumnName(ImplicitBasicColumnNameSource source) {
        Identifier name = super.determineBasicColumnName(source);
        String snake = name.getText().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
        return Identifier.toIdentifier(snake, name.isQuoted());
    }
}
