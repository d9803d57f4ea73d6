insert into B999Config (Chave, Valor) values ('IndTipo', '0');

insert into B999Config (Chave, Valor) values ('WebAPI_Empresa_ID', '0');
