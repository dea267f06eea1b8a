package com.brarilia.common.authentication.oauth2.model

import unnamed.Entity
import unnamed.JsonApiType

/**
 * The partner a user or device belongs to; only its id is sent.
 */
@JsonApiType(type = "partners")
class Partner : Entity()
