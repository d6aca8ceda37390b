-- Users and their contact addresses: the platform API stand-in's getUserHierarchy reads them, and JWT
-- authentication maps a token's e-mail claim to a login id by them (UserEmailMapper). Rerunnable.
SET client_min_messages = warning;
CREATE TABLE IF NOT EXISTS YFS_PERSON_INFO (
  PERSON_INFO_KEY CHAR(24) PRIMARY KEY,
  EMAILID VARCHAR(150)
);

CREATE TABLE IF NOT EXISTS YFS_USER (
  USER_KEY CHAR(24) PRIMARY KEY,
  LOGINID VARCHAR(150) NOT NULL UNIQUE,
  CONTACTADDRESS_KEY CHAR(24)
);

-- The user admin of the sign-in settings (login.password.admin in platform.properties)
INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, EMAILID)
  VALUES ('SEED_PERSON_ADMIN', 'admin@example.com') ON CONFLICT DO NOTHING;
INSERT INTO YFS_USER (USER_KEY, LOGINID, CONTACTADDRESS_KEY)
  VALUES ('SEED_USER_ADMIN', 'admin', 'SEED_PERSON_ADMIN') ON CONFLICT DO NOTHING;
