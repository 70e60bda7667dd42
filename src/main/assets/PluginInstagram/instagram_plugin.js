// Página de um perfil (Instagram.MakeHtml): mostra um post por vez, trocando a cada "segundos",
// com a data de publicação (data-publishdate) escrita por extenso.
function Rodar(segundos) {
  var posts = document.querySelectorAll('.plugin-entry'), atual = -1;
  document.querySelectorAll('.plugin-date').forEach(function (d) {
    d.querySelector('p').textContent = new Date(d.getAttribute('data-publishdate')).toLocaleDateString('pt-BR');
  });
  function Proximo() {
    if (atual >= 0) posts[atual].classList.add('hidden');
    atual = (atual + 1) % posts.length;
    posts[atual].classList.remove('hidden');
  }
  if (posts.length) { Proximo(); setInterval(Proximo, segundos * 1000); }
}
