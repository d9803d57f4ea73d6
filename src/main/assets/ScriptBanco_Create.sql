create table B999Config (
  ID integer primary key autoincrement,
  Chave varchar(100) not null,
  Valor varchar(1000)
);

create table B999Conexoes (
  ID integer primary key autoincrement,
  Ordem integer,
  Nome varchar(100),
  SQLServerHost varchar(200),
  SQLServerPort integer,
  SQLServerDatabase varchar(100),
  SQLServerUser varchar(100),
  SQLServerPassword varchar(200),
  SQLServerTestarHost varchar(1),
  SQLServerConnectionTimeout integer,
  SQLServerCommandTimeout integer
);

create table B999LogErro (
  ID integer primary key autoincrement,
  Tipo integer,
  DataSistema varchar(19),
  Tag varchar(100),
  Mensagem varchar(4000),
  Trace varchar(4000)
);

create table B906Modulos (
  ID integer primary key,
  IDModulo integer,
  Nome varchar(200),
  Versao integer
);

create table B906ModulosDesc (
  IDModulo integer primary key,
  Nome varchar(200),
  NomeDoPacote varchar(200),
  NomeDoApp varchar(200)
);
